@count
'ground 'ground 0 0 90         # TerrainTile: maps/borddeseine/ground.lst, x z, bounding radius
'light 'light 30 -30           # Placement: sun x z
'buildingseine M(-3,0,2) '1 '1   # Building: objects/buildings/buildingseine, shadow and diffuse extension 1
'prop_benchseine M(2,0,1.5)   # BreakableProp: objects/props/benchseine
